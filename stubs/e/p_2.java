package e;

import androidx.appcompat.app.AppCompatActivity;

/** Stands for androidx.appcompat.app.AppCompatActivity, the base of the app's screens. */
public class p_2 extends AppCompatActivity {
}
