/*
 * Shows one Message passed as the serializable "message" extra. It displays the title and body, or
 * the transaction-error texts when the message is a transaction error, plus a relative timestamp
 * and a header for the sending place or the app. The options menu can mark the message unread, or
 * archive it after a confirmation and return an "event" result. onCreate binds the views before
 * filling them, and populateTitle fills the place header later from an asynchronous fetch.
 */
package com.belretra;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.StorageReference;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Message;

import java.util.HashMap;

import org.draterix.utils.GlideApp;
import org.draterix.utils.Helper;

public class MessageActivity extends BaseActivity {

    /**
     * Value of the "event" extra in the result Intent set when the user confirms trashing, so the
     * launching screen can tell the message was archived.
     */
    public static final String EVENT_MESSAGE_DELETED = "deleted";

    @BindView(R.id.message_title)
    TextView title;

    @BindView(R.id.message_place_image)
    ImageView image;

    @BindView(R.id.message_relative_time)
    TextView relativeTime;

    @BindView(R.id.message_recipients)
    TextView recipients;

    @BindView(R.id.message_content)
    TextView content;

    @BindView(R.id.message_place)
    TextView placeTitle;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Read from the intent in onCreate; both menu actions use its key to address this user's entry
     * under userMessages.
     */
    private Message mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);
        // Binding must follow setContentView so the annotated fields resolve against the inflated
        // layout; every setText below depends on them.
        ButterKnife.bind(this);

        mMessage = (Message) getIntent().getSerializableExtra("message");

        // This should never happen but just in case.
        if (mMessage == null) {
            finish();
            return;
        }

        // Title and body use the same check, so a transaction-error message never shows its stored
        // title or content.
        title.setText(mMessage.isTransactionError() ? mMessage.getTransactionErrorTitle(this) : mMessage.getTitle());
        content.setText(mMessage.isTransactionError() ? mMessage.getTransactionErrorDescription(this) : mMessage.getContent());
        // getDate() is read as epoch milliseconds and compared with now at a minute resolution, so
        // a date taken 5 minutes earlier is shown as 5 minutes ago. The text stays fixed until the
        // screen is rebuilt.
        relativeTime.setText(DateUtils.getRelativeTimeSpanString(mMessage.getDate(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        recipients.setText(R.string.message_to_you);

        // Linkify scans the text already in the view, so it has to run after setText; only web
        // URLs become clickable.
        Linkify.addLinks(content, Linkify.WEB_URLS);

        // Setup place header
        //noinspection ConstantConditions
        if (mMessage.getPlaceId() == null) {
            Glide.with(this)
                    .load(R.drawable.ic_belretra)
                    .into(image);
            placeTitle.setText(R.string.app_name);
        } else {
            populateTitle();
        }

        // Runs last; initToolbar sets the action bar title and enables the home arrow that
        // onOptionsItemSelected handles.
        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Marks unread in one multi-path updateChildren call: read becomes false and read_date is
        // written as null, which deletes that child. The screen stays open.
        if (item.getItemId() == R.id.menu_mark_unread) {

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            HashMap<String, Object> updates = new HashMap<>();
            String ref = "userMessages/" + user.getUid() + "/" + mMessage.getKey() + "/";
            updates.put(ref + "/read", false);
            updates.put(ref + "/read_date", null);

            db().updateChildren(updates);

            // The toast appears without waiting for the write to finish.
            Toast.makeText(this, R.string.message_marked_unread, Toast.LENGTH_LONG).show();

            return true;
        }

        if (item.getItemId() == R.id.menu_trash) {

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Both dialog buttons share this listener, so it checks which one was pressed; the
            // negative button does nothing beyond closing the dialog.
            DialogInterface.OnClickListener listener = (dialog, which) -> {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The message is flagged as archived under the user's entry, not removed from
                    // userMessages.
                    db("userMessages").child(user.getUid()).child(mMessage.getKey()).child("archived").setValue(true);

                    Intent result = new Intent();
                    result.putExtra("event", EVENT_MESSAGE_DELETED);
                    // The result is set before finish so that it reaches the caller.
                    setResult(RESULT_OK, result);

                    finish();
                }
            };

            new AlertDialog.Builder(this)
                    .setTitle(R.string.message_delete_title)
                    .setMessage(R.string.message_delete_description)
                    .setPositiveButton(android.R.string.yes, listener)
                    .setNegativeButton(android.R.string.no, listener)
                    .show();

            return true;
        }

        // Any other item is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        // Initialize the toolbar
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(R.string.message_toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void populateTitle() {
        // Loads asynchronously; if the place is null or the fetch fails, the header keeps whatever
        // the layout shows. The user may have left meanwhile, and Glide refuses a destroyed
        // activity.
        QrCodeScanManager.fetchPlace(mMessage.getPlaceId(), place -> {
            if (place == null || !Helper.isValidContext(this)) {
                return;
            }
            // The logo path is built from the message's place id. The ObjectKey signature from the
            // place's logo cache time makes Glide fetch again when that time changes, instead of
            // serving its cached image.
            StorageReference logoRef = ImageStorageManager.getStorageReference("/places/" + mMessage.getPlaceId() + "/logo.png");
            GlideApp.with(this)
                    .load(logoRef)
                    .placeholder(R.drawable.promotion_placeholder)
                    .circleCrop()
                    .signature(new ObjectKey(place.getLogoCacheTime()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(image);
            // The name is set only on a successful fetch, alongside the logo.
            placeTitle.setText(place.getName());
        }, () -> {
            // Error. This should never happen...
        });
    }
}
