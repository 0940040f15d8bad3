/*
 * Shows checkout items in a RecyclerView, each row with a title, description, quantity, line
 * total, image and a button bar that can open under the tapped row. Row taps and the plus, minus,
 * delete and checkout buttons only post MemberAreaCheckout events on the default EventBus; the
 * receiver changes the items. When rows are bound again, the static currentPosition and the
 * isCollapse flag decide whether a row's bar expands, collapses or stays as it is. animateView
 * runs each change with ViewAnimationUtil over 330 ms.
 */
package com.elviro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.activity.MemberAreaCheckout;
import com.elviro.model.Item;
import com.elviro.utils.StringUtils;
import com.elviro.utils.ViewAnimationUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ItemCheckoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Item> items;
    private Context context;
    private final int EXPAND = ViewAnimationUtil.EXPAND;
    private final int COLLAPSE = ViewAnimationUtil.COLLAPSE;
    /**
     * This field is static, so every instance shares it and it outlives the adapter. The value -1
     * matches no row, so all bars start closed until a row is tapped.
     */
    public static int currentPosition = -1;
    /**
     * Set to true by a row tap and to false by plus or minus. As a result, rebinding the current
     * row after a quantity change leaves its open bar alone.
     */
    private boolean isCollapse;

    public ItemCheckoutAdapter(Context context, List<Item> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_checkout_items, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        setupDataView((ViewHolderData) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public RelativeLayout mainLayout;
        public TextView titleText;
        public ImageView itemImage;
        public TextView descTitle;
        public TextView quantityText;
        public TextView totalText;
        public LinearLayout buttonsLayout;
        public RelativeLayout plusLayout;
        public RelativeLayout minusLayout;
        public TextView plusQuantity;
        public RelativeLayout deleteLayout;
        public RelativeLayout checkOutItem;

        public ViewHolderData(View view) {
            super(view);

            itemImage = (ImageView) view.findViewById(R.id.image_item);
            titleText = (TextView) view.findViewById(R.id.text_title);
            mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
            descTitle = (TextView) view.findViewById(R.id.text_desc);
            quantityText = (TextView) view.findViewById(R.id.text_quantity);
            totalText = (TextView) view.findViewById(R.id.text_total);
            buttonsLayout = (LinearLayout) view.findViewById(R.id.layout_buttons);
            minusLayout = (RelativeLayout) view.findViewById(R.id.layout_minus);
            plusLayout = (RelativeLayout) view.findViewById(R.id.layout_plus);
            plusQuantity = (TextView) view.findViewById(R.id.text_plus_quantity);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.layout_delete);
            checkOutItem = (RelativeLayout) view.findViewById(R.id.layout_checkout_item);
        }
    }


    private void setupDataView(final ViewHolderData holder, final int position) {

        final Item rssItem = items.get(position);

        if (!TextUtils.isEmpty(rssItem.title)) {
            holder.titleText.setText("" + rssItem.title);
        } else {
            holder.titleText.setText("");
        }

        // Trace: tapping row 2 sets currentPosition to 2 and isCollapse to true. On the next bind,
        // row 2's hidden bar expands, but if that bar is already open it collapses; after plus or
        // minus, the open bar stays. Every other row animates an open bar shut or keeps a hidden
        // one gone.
        if (currentPosition == position) {
            if (holder.buttonsLayout.getVisibility() == View.VISIBLE) {
                if (isCollapse) {
                    animateView(holder.buttonsLayout, COLLAPSE);
                }
            } else {
                animateView(holder.buttonsLayout, EXPAND);
            }

        } else {

            if (holder.buttonsLayout.getVisibility() == View.VISIBLE) {
                animateView(holder.buttonsLayout, COLLAPSE);
            } else {
                holder.buttonsLayout.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(rssItem.title)) {
            holder.descTitle.setText("" + StringUtils.getItemDescription(rssItem.description));
        }

        // The price must parse as a number, or parseDouble throws. For example, quantity 3 and
        // price "2.5" give a total of 7.5, shown as "$ 7.50" beside "3 x $2.5". The format uses
        // the default locale, so the decimal separator may be a comma.
        double total = rssItem.quantity * Double.parseDouble(rssItem.price);

        holder.totalText.setText(String.format("$ %.2f", total));
        holder.quantityText.setText(rssItem.quantity + " x " + "$" + rssItem.price);
        holder.plusQuantity.setText("" + rssItem.quantity);

        // A recycled row first drops the previous item's image and any load still on its way.
        Picasso.with(context).cancelRequest(holder.itemImage);
        holder.itemImage.setImageDrawable(null);
        if (!TextUtils.isEmpty(rssItem.featuredImage)) {
            Picasso.with(context).
                    load(rssItem.featuredImage).
                    placeholder(android.R.color.white).
                    into(holder.itemImage);
        } else {
            holder.itemImage.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        // A row tap records this row as current before posting, so the bind that follows treats it
        // as the row whose bar toggles.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCollapse = true;
                currentPosition = position;

                EventBus.getDefault().post(new MemberAreaCheckout.ShowEvent(rssItem, position));
            }
        });

        // DeleteEvent carries no item or position of its own.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MemberAreaCheckout.DeleteEvent());
            }
        });

        holder.plusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag keeps the current row's bar open when the quantity change
                // causes a rebind.
                isCollapse = false;
                EventBus.getDefault().post(new MemberAreaCheckout.QuantityEvent(true));
            }
        });

        holder.minusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCollapse = false;
                EventBus.getDefault().post(new MemberAreaCheckout.QuantityEvent(false));
            }
        });

        // Unlike the delete and quantity events, the checkout event carries the bound item.
        holder.checkOutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MemberAreaCheckout.CheckoutEvent(rssItem));
            }
        });
    }

    /**
     * Builds a ViewAnimationUtil for the view with type EXPAND or COLLAPSE and starts it at once
     * with a 330 ms duration.
     */
    public void animateView(View view, int type) {
        Animation anim = new ViewAnimationUtil(view, type);
        anim.setDuration(330);
        view.startAnimation(anim);
    }
}
