/*
 * Shows language names as rows and gives the row at the static selectedPosition a light gray
 * background. A tap posts a LanguageDialogFragment.ChooseEvent with the row's position on the
 * default EventBus. The adapter never changes selectedPosition itself, so the highlight moves only
 * when other code sets it and the rows are bound again.
 */
package com.elviro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.fragment.LanguageDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> strings;
    private Context context;
    /**
     * This field is static, so every instance shares it and it keeps its value after the adapter
     * is gone. The value -1 matches no position, which leaves every row white.
     */
    public static int selectedPosition = -1;

    public LanguageAdapter(Context context, List<String> strings) {
        this.strings = strings;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_language, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        setupDataView((ViewHolderData) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public RelativeLayout mainLayout;
        public TextView languageText;

        public ViewHolderData(View view) {
            super(view);

            languageText = (TextView) view.findViewById(R.id.text_language);
            mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
        }
    }


    private void setupDataView(ViewHolderData holder, final int position) {

        String language = strings.get(position);

        holder.languageText.setText(language);

        // Both branches set a background, so a recycled row drops any highlight from the row it
        // showed before.
        if (position == selectedPosition) {
            holder.mainLayout.setBackgroundResource(R.color.light_gray);
        } else {
            holder.mainLayout.setBackgroundResource(android.R.color.white);
        }

        // The listener captures this bind's position and reports only that position; it does not
        // change selectedPosition.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LanguageDialogFragment.ChooseEvent(position));
            }
        });
    }
}
