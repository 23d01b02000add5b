/*
 * Describes one tappable information tile. A TYPE_ constant decides its background color, label
 * and icon, and which InformationProvider action a click triggers. The constructor resolves the
 * visual values once from the type and a Context, while dispatchClick reads the type again on
 * every click, so the two can diverge if setType is called later. Instances report VIEW_TYPE
 * through the ViewTypeModel interface.
 */
package com.belretra.models;

import android.content.Context;

import com.belretra.R;
import com.belretra.interfaces.InformationProvider;

import org.draterix.interfaces.ViewTypeModel;

public class InformationIcon implements ViewTypeModel {

    /**
     * The nine types run from 0 to 8 and are switch keys in both the constructor and
     * dispatchClick, so a new type must be added to both switches.
     */
    public final static int TYPE_CALL = 0;
    public final static int TYPE_MAIL = 1;
    public final static int TYPE_SOCIAL_MEDIA = 2;
    public final static int TYPE_ABOUT = 3;
    public final static int TYPE_LOCATION = 4;
    public final static int TYPE_WEBSHOP = 5;
    public final static int TYPE_TERMS = 6;
    public final static int TYPE_LINKS = 7;
    public final static int TYPE_WEBSITES = 8;

    public final static int VIEW_TYPE = 3289;

    private int type;
    private int backgroundColor;
    private String text;
    private int imageResource;
    private InformationProvider provider;

    /**
     * Looks up the label string at once, so the Context is used only here and is not kept. A type
     * outside 0 to 8 matches no case and leaves the color and image at 0 and the text null.
     * TYPE_TERMS and TYPE_LINKS share the same background color.
     */
    public InformationIcon(Context context, int type, InformationProvider provider) {
        this.type = type;
        this.provider = provider;

        switch (type) {
            case TYPE_CALL:
                backgroundColor = 0xff00b3f1;
                text = context.getString(R.string.place_information_call);
                imageResource = R.drawable.ic_info_phone;
                break;
            case TYPE_MAIL:
                backgroundColor = 0xffffae2e;
                text = context.getString(R.string.place_information_email);
                imageResource = R.drawable.ic_info_mail;
                break;
            case TYPE_SOCIAL_MEDIA:
                backgroundColor = 0xff0086ed;
                text = context.getString(R.string.place_information_social_media);
                imageResource = R.drawable.ic_info_social;
                break;
            case TYPE_ABOUT:
                backgroundColor = 0xff282452;
                text = context.getString(R.string.place_information_about);
                imageResource = R.drawable.ic_info;
                break;
            case TYPE_LOCATION:
                backgroundColor = 0xffff7620;
                text = context.getString(R.string.place_information_location);
                imageResource = R.drawable.ic_info_location;
                break;
            case TYPE_WEBSHOP:
                backgroundColor = 0xff9c00d6;
                text = context.getString(R.string.place_information_webshop);
                imageResource = R.drawable.ic_info_webshop;
                break;
            case TYPE_TERMS:
                backgroundColor = 0xffb7b7b7;
                text = context.getString(R.string.place_information_terms);
                imageResource = R.drawable.ic_info_terms;
                break;
            case TYPE_LINKS:
                backgroundColor = 0xffb7b7b7;
                // TYPE_LINKS uses the place_information_social string, a different resource from
                // the place_information_social_media label used by TYPE_SOCIAL_MEDIA.
                text = context.getString(R.string.place_information_social);
                imageResource = R.drawable.ic_info_link;
                break;
            case TYPE_WEBSITES:
                backgroundColor = 0xffe6810e;
                text = context.getString(R.string.place_information_websites);
                imageResource = R.drawable.ic_info_internet;
                break;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Changes only the click action: color, text and image keep the values computed for the
     * original type in the constructor.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public InformationProvider getProvider() {
        return provider;
    }

    /**
     * Does nothing when no provider was given or the type matches no case. Otherwise exactly one
     * provider method runs; e.g. TYPE_LOCATION calls locations().
     */
    public void dispatchClick() {
        if (provider == null) return;

        switch (type) {
            case TYPE_ABOUT:
                provider.about();
                break;
            case TYPE_CALL:
                provider.call();
                break;
            case TYPE_LOCATION:
                provider.locations();
                break;
            case TYPE_MAIL:
                provider.mail();
                break;
            case TYPE_SOCIAL_MEDIA:
                provider.socials();
                break;
            case TYPE_WEBSHOP:
                provider.webshop();
                break;
            case TYPE_TERMS:
                provider.terms();
                break;
            case TYPE_LINKS:
                provider.links();
                break;
            case TYPE_WEBSITES:
                provider.websites();
                break;
        }
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
