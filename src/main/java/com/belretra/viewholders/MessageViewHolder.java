package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.interfaces.OnMessageClickListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class MessageViewHolder extends BasicViewHolder<FirebaseModel> {
    @BindView(R.id.message_title)   TextView    title;
    @BindView(R.id.message_place_image)   ImageView   image;
    @BindView(R.id.message_content) TextView    content;
    @BindView(R.id.message_date)    TextView    date;

    /**
     * SimpleDateFormat is not thread-safe. These shared instances are only safe while bind runs on
     * a single thread. The locale is fixed when the class loads.
     */
    private static final SimpleDateFormat FMT = new SimpleDateFormat("d MMM", Locale.getDefault());
    private static final SimpleDateFormat FMT_TODAY = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /** The message bound last; a place fetch for an earlier message must not touch the row. */
    private Message mMessage;

    public MessageViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
        super(layoutInflater, container, R.layout.item_message);
        ButterKnife.bind(this, itemView);
    }

    public void bind(FirebaseModel model) {
        Message message = (Message)model;
        mMessage = message;

        title.setText(message.isTransactionError() ? message.getTransactionErrorTitle(context) : message.getTitle());
        content.setText(message.isTransactionError() ? message.getTransactionErrorDescription(context) : message.getContent());

        // messages from today show only the time
        String today = FMT.format(new Date());
        // Dates are compared by their "d MMM" text, so a message from the same day and month of
        // another year also counts as today and shows only its time.
        String messageDate = FMT.format(new Date(message.getDate()));
        if(messageDate.equals(today))
            messageDate = FMT_TODAY.format(new Date(message.getDate()));
        date.setText(messageDate);

        // A message without a place gets the fixed placeholder and skips the place fetch.
        if (message.getPlaceId() == null)
            Glide.with(context).load(R.drawable.stamp_placeholder_inverted).into(image);
        else {
            // The logo loads only after the place arrives, because its cache time keys the image
            // signature. Until then, or if the fetch fails, the placeholder shows, not a previous
            // row's logo.
            Glide.with(context).load(R.drawable.stamp_placeholder_inverted).into(image);
            QrCodeScanManager.fetchPlace(message.getPlaceId(), place -> {
                // The row may have been rebound to another message while the place was fetched.
                if (mMessage != message)
                    return;
                StorageReference ref = ImageStorageManager.getStorageReference("/places/" + message.getPlaceId() + "/logo.png");

                // A changed logo cache time makes a new signature, so an updated logo is not
                // served from the stale cache.
                GlideApp.with(context).load(ref).placeholder(R.drawable.stamp_placeholder_inverted).circleCrop()
                        .signature(new ObjectKey(place.getLogoCacheTime())).transition(DrawableTransitionOptions.withCrossFade()).into(image);
            }, () -> {
            });
        }

        OnMessageClickListener listener = message.getListener();
        // With no listener, the old click listener is cleared, so a recycled row never fires for
        // the message it showed before.
        if(listener != null)
            itemView.setOnClickListener(view -> listener.onMessageClicked(message));
        else
            itemView.setOnClickListener(null);
    }
}
