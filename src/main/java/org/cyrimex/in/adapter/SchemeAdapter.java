/*
 * Binds a list of SchemeDatum rows to item_scheme_list views, one title and department per row.
 * Screens hand it the first page through the constructor and later pages through setNotifyData,
 * which appends and announces only the new positions. RecyclerTouchListener turns row taps into
 * ClickListener calls by wrapping RecyclerItemClickListener, so the adapter itself handles no
 * touches.
 */
package org.cyrimex.in.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.cyrimex.in.R;
import org.cyrimex.in.pojo.SchemeDatum;
import org.cyrimex.in.utils.RecyclerItemClickListener;

/**
 * Rows of schemes (title and department). It keeps its own copy of the rows, so setNotifyData can
 * append a page without touching the caller's lists.
 */
public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.ViewHolder> {

    /**
     * Only ever grows at the end, so the positions of existing rows never shift; the
     * inserted-range notice in setNotifyData relies on that.
     */
    private final List<SchemeDatum> schemes;
    private final Activity activity;

    public SchemeAdapter(List<SchemeDatum> schemes, Activity activity) {
        this.schemes = new ArrayList<>(schemes);
        this.activity = activity;
    }

    /**
     * Example: with 10 rows and a page of 3, start is 10 and positions 10 to 12 are announced,
     * with no rebinding of rows 0 to 9. An empty page announces a range of 0.
     */
    public void setNotifyData(List<SchemeDatum> page) {
        int start = schemes.size();
        schemes.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are built for it.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_scheme_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A scheme sent without a title or department shows as empty text, since TextView treats
        // null as "".
        holder.title.setText(schemes.get(position).getTitle());
        holder.department.setText(schemes.get(position).getDepartment());
    }

    @Override
    public int getItemCount() {
        return schemes.size();
    }

    /**
     * Finds the two TextViews once per created row, so rebinding a recycled row only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView department;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_scheme_title);
            department = itemView.findViewById(R.id.tv_scheme_department);
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * RecyclerItemClickListener under the names that SearchFragment uses.
     */
    public static class RecyclerTouchListener extends RecyclerItemClickListener {
        /**
         * Both callbacks forward unchanged, with the adapter position that
         * RecyclerItemClickListener computed.
         */
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, final ClickListener clickListener) {
            super(context, recyclerView, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    clickListener.onClick(view, position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    clickListener.onLongClick(view, position);
                }
            });
        }
    }
}
