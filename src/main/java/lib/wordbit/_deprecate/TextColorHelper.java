/*
 * Gives a TextView a ColorStateList built from one color per state. The five-argument form reuses
 * the selected color for the checked state. ColorStateList uses the first state set that matches,
 * so pressed beats selected, selected beats checked and disabled, and the empty set at the end is
 * the normal default.
 */
package lib.wordbit._deprecate;

import android.content.res.ColorStateList;
import android.widget.TextView;

@Deprecated
public class TextColorHelper {
    public static void setTextColors(TextView view, int normal, int pressed, int selected, int disabled)
    {
        setTextColors(view, normal, pressed, selected, selected, disabled);
    }

    public static void setTextColors(TextView view, int normal, int pressed, int selected, int checked, int disabled)
    {
        // The negative attribute matches views that are not enabled; each row here pairs with the
        // color at the same index below.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{
                pressed,
                selected,
                checked,
                disabled,
                normal
        };
        view.setTextColor(new ColorStateList(states, colors));

    }
}
