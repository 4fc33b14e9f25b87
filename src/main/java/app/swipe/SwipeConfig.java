/*
 * Either holds a label printed in angle brackets, or tunes a SwipeDismissBehavior's fade distances
 * and start-to-end direction; kind records which constructor ran.
 */
package app.swipe;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeConfig
{
	// 0: holds a label for toString, 1: built to configure a SwipeDismissBehavior
	public final int kind;
	
	public String label;
	
	public SwipeConfig()
	{
		kind = 0;
		label = "NULL";
	}
	
	public SwipeConfig(SwipeDismissBehavior behavior)
	{
		kind = 1;
		
		behavior.setStartAlphaSwipeDistance(0.1f);
		behavior.setEndAlphaSwipeDistance(0.6f);
		
		behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
	}
	
	
	
	@Override
	public String toString()
	{
		switch(kind)
		{
			case 0: return "<" + label + ">";
			
			// Kind 1 never sets label, so it prints Object's default form.
			default:
				return super.toString();
		}
	}
}
