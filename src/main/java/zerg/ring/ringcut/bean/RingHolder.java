/*
 * Holds the views of one list row, looked up once when the holder is made, so a recycled row is
 * rebound without searching its layout again.
 */
package zerg.ring.ringcut.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zerg.audiocutter.R;

/**
 * The views of one item_ring row.
 */
public class RingHolder extends RecyclerView.ViewHolder {
    public ImageView playpause;
    public ProgressBar progressBar;
    public TextView name;
    public TextView singer;
    public TextView time;
    public ImageView ablums;
    public ImageView more;

    public RingHolder(View itemView) {
        super(itemView);
        // A view with one of these ids but of another type makes its cast throw, so the row layout
        // must match these types.
        playpause = (ImageView) itemView.findViewById(R.id.playpause);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        name = (TextView) itemView.findViewById(R.id.name);
        singer = (TextView) itemView.findViewById(R.id.singer);
        time = (TextView) itemView.findViewById(R.id.time);
        ablums = (ImageView) itemView.findViewById(R.id.ablums);
        more = (ImageView) itemView.findViewById(R.id.more);
    }
}
