/*
 * Builds a bordered, centred horizontal row from a layout holding an icon, a description and a
 * type label. Callers fill both texts from HTML and can show, hide or tint the icon.
 */
package jp.obtator.app.thshield.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obtator.app.thshield.R;
import jp.obtator.lib.util.V;

public class InviteRewardConditionView extends LinearLayout {
    private TextView descView;
    private TextView typeView;
    private ImageView iconView;

    public InviteRewardConditionView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.border);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        // 16 dp of padding on all four sides, converted to pixels for the current display density.
        setPadding(V.dp2px(context, 16), V.dp2px(context,16),V.dp2px(context, 16),V.dp2px(context, 16));
        inflate(context, R.layout.view_invite_reward_condition, this);

        iconView = V.find(this, R.id.icon);
        descView = V.find(this, R.id.desc);
        // Link movement lets anchors in the HTML set later respond to taps.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        typeView = V.find(this, R.id.type);
        typeView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setDescription(String str) {
        descView.setText(Html.fromHtml(str));
    }

    public void setTypeName(String str) {
        typeView.setText(Html.fromHtml(str));
    }

    public void enableIcon(boolean enable) {
        // INVISIBLE rather than GONE keeps the icon's space, so the texts do not shift.
        iconView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setIconColor(int color) {
        iconView.setColorFilter(color);
    }
}
