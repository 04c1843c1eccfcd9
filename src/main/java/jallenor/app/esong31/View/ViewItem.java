/*
 * A list row view that inflates item_listview into itself on construction and shows a song's
 * title.
 */
package jallenor.app.esong31.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jallenor.app.esong31.Model.SongData;
import jallenor.app.esong31.R;

public class ViewItem extends LinearLayout {
    public ViewItem(Context context) {
        super(context);

        init();
    }

    public ViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_listview, this);
    }

    public void setData(SongData mSongData, boolean isSelected) {
        ((TextView)findViewById(R.id.songtitle)).setText(mSongData.getTitle());
        // Sets the row's selected state, which state-based drawables in the inflated layout can
        // react to.
        setSelected(isSelected);
    }
}
