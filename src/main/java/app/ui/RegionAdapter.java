/*
 * Shows MainActivity's regions list as RecyclerView rows, reading the list live for the count and
 * for each bind. Each bind fills in the region's number, position, size, target apps and a
 * visibility mode text, plus a mask preview decoded from its mask file. It then restores the
 * switch and attaches listeners that resolve the row position when they fire. onCreateViewHolder
 * inflates the row layout and checks each required child view before building the binding.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.R;
import com.pelvoto.antiburn.model.BgAnchor;
import com.pelvoto.antiburn.model.MaskRegion;

import java.io.File;
import java.util.List;

import app.binding.model.RegionItemBinding;

import app.data.AppSettings;

public final class RegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final MainActivity activity;

    public RegionAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // The count reads the live list, so list changes need matching notify calls.
        return activity.regions.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RegionViewHolder regionHolder = (RegionViewHolder) holder;
        Object[] formatArgs = new Object[1];
        MainActivity activity = this.activity;
        MaskRegion maskRegion = (MaskRegion) activity.regions.get(position);
        RegionItemBinding regionItemBinding = regionHolder.binding;
        // Rows are numbered from 1, so position 0 at x 10, y 20 reads 区域 1 (10, 20).
        regionItemBinding.tvRegionInfo.setText("区域 " + (position + 1) + " (" + maskRegion.getX() + ", " + maskRegion.getY() + ")");
        // A region 1080 wide and 200 high shows 1080 × 200 px.
        String sizeText = maskRegion.getWidth() + " × " + maskRegion.getHeight() + " px";
        regionItemBinding.tvRegionSize.setText(sizeText);
        formatArgs[0] = activity.formatAppLabels(maskRegion.packages());
        // The formatted app labels fill the single format argument of region_apps_label.
        String appsText = activity.getString(R.string.region_apps_label, formatArgs);
        regionItemBinding.tvRegionApps.setText(appsText);
        String string2;
        // The visibility text is chosen in order. A region that does not follow the show condition
        // gets the fixed always-shown text. Otherwise the interaction gate setting wins. Otherwise
        // a non-empty anchor list is shown with its count, so 3 anchors read （3）. Otherwise the
        // keyword condition text is used.
        if (maskRegion.followsShowCondition()) {
            if (AppSettings.isInteractionGateOn(activity)) {
                string2 = "显隐：跟随点赞/评论门控";
            } else {
                List<BgAnchor> bgAnchors = maskRegion.getBgAnchors();
                // A null anchor list is treated the same as an empty one.
                if (bgAnchors != null && bgAnchors.size() > 0) {
                    List bgAnchors2 = maskRegion.getBgAnchors();
                    string2 = "显隐：跟随黑底锚点（" + bgAnchors2.size() + "）";
                } else {
                    string2 = "显隐：跟随显示条件（关键词备用）";
                }
            }
        } else {
            string2 = "显隐：随 App 常显（不跟条件）";
        }
        regionItemBinding.tvRegionVisibility.setText(string2);
        SwitchMaterial switchMaterial = regionItemBinding.switchRegion;
        Bitmap bitmap = null;
        // Clearing the listener before setChecked keeps a reused row's previous listener from
        // toggling a region while this region's state is being restored.
        switchMaterial.setOnCheckedChangeListener(null);
        switchMaterial.setChecked(maskRegion.getEnabled());
        String maskPath = maskRegion.getMaskPath();
        // A missing file or a decode exception leaves bitmap null. In that case the preview is
        // cleared, so a reused row shows no other region's mask.
        if (new File(maskPath).exists()) {
            try {
                bitmap = BitmapFactory.decodeFile(maskPath);
            } catch (Exception e) {}
        }
        if (bitmap != null) {
            regionItemBinding.ivMaskPreview.setImageBitmap(bitmap);
        } else {
            regionItemBinding.ivMaskPreview.setImageDrawable(null);
        }
        // Listeners are attached only after the state is restored, and they hold the holder rather
        // than the position. Kind 2 on btnDelete lands in RegionActionListener's delete branch.
        switchMaterial.setOnCheckedChangeListener(new ToggleCheckedListener(regionHolder, activity, 1));
        regionItemBinding.btnEditVisibility.setOnClickListener(new RegionActionListener(regionHolder, activity, 0));
        regionItemBinding.btnEditApps.setOnClickListener(new RegionActionListener(regionHolder, activity, 1));
        regionItemBinding.btnDelete.setOnClickListener(new RegionActionListener(regionHolder, activity, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_region, recyclerView, false);
        // i tracks the ID being looked up, so the exception names the first missing child.
        int i = R.id.btnDelete;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.btnDelete);
        if (imageButton != null) {
            i = R.id.btnEditApps;
            MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(inflate, R.id.btnEditApps);
            if (materialButton != null) {
                i = R.id.btnEditVisibility;
                MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(inflate, R.id.btnEditVisibility);
                if (materialButton2 != null) {
                    i = R.id.ivMaskPreview;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.ivMaskPreview);
                    if (imageView != null) {
                        i = R.id.switchRegion;
                        SwitchMaterial switchMaterial = (SwitchMaterial) ViewBindings.findChildViewById(inflate, R.id.switchRegion);
                        if (switchMaterial != null) {
                            i = R.id.tvRegionApps;
                            TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvRegionApps);
                            if (textView != null) {
                                i = R.id.tvRegionInfo;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvRegionInfo);
                                if (textView2 != null) {
                                    i = R.id.tvRegionSize;
                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvRegionSize);
                                    if (textView3 != null) {
                                        i = R.id.tvRegionVisibility;
                                        TextView textView4 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvRegionVisibility);
                                        if (textView4 != null) {
                                            // The inflated root must be a LinearLayout, and the
                                            // nine children are passed in the order the binding
                                            // constructor takes them.
                                            return new RegionViewHolder(new RegionItemBinding((LinearLayout) inflate, imageButton, materialButton, materialButton2, imageView, switchMaterial, textView, textView2, textView3, textView4));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
