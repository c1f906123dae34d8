/*
 * Binds each OnBoardingItem to one page, showing its drawable and title. The item list passed in
 * is used directly as the page source.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.OnBoardingItem;

import java.util.List;

/**
 * Pages of the onboarding pager: each shows the item's image and title.
 */
public class OnBoardingPagerAdapter extends RecyclerView.Adapter<OnBoardingPagerAdapter.PageHolder> {

    /**
     * The page count follows this list, so pages change only when the list does.
     */
    private final List<OnBoardingItem> items;

    public OnBoardingPagerAdapter(List<OnBoardingItem> items) {
        this.items = items;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onboarding, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        OnBoardingItem item = items.get(position);
        // getImage must return a drawable resource id, since setImageResource expects one.
        holder.image.setImageResource(item.getImage());
        holder.title.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        // The pager shows exactly as many pages as there are items; an empty list shows none.
        return items.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        PageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_onboarding);
            title = itemView.findViewById(R.id.tv_onboarding_title);
        }
    }
}
