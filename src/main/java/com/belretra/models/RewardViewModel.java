/*
 * Builds one reward row from a Promotion and the CompletedPromotion entries gathered for it, plus
 * a flag marking it as a wallet reward. The list starts empty in the constructor and is never
 * null. Entries are added with addCompletedPromotion and later swapped or dropped by key with
 * replacePromotion and removeCompletedPromotion. getCompletedPromotions returns the live list, so
 * callers see and can change the same entries.
 */
package com.belretra.models;

import com.belretra.interfaces.OnRewardClickListener;

import java.util.ArrayList;
import java.util.List;

import org.draterix.interfaces.ViewTypeModel;

public class RewardViewModel implements ViewTypeModel {
    private Promotion promotion;
    private List<CompletedPromotion> completedPromotions;
    private OnRewardClickListener listener;
    private boolean walletReward;

    public RewardViewModel(final boolean walletReward) {
        this.completedPromotions = new ArrayList<>();
        this.walletReward = walletReward;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public OnRewardClickListener getListener() {
        return listener;
    }

    public void setListener(OnRewardClickListener listener) {
        this.listener = listener;
    }

    public void addCompletedPromotion(final CompletedPromotion completedPromotion) {
        // Appends without checking keys, so the same key can be added twice; the key-based methods
        // below then act on the first copy only.
        completedPromotions.add(completedPromotion);
    }

    public void replacePromotion(final CompletedPromotion completedPromotion) {
        // Replaces the first entry whose getKey() equals the given one and stops. With no match,
        // the list is left unchanged. A list entry with a null key throws.
        for (int i = 0; i < completedPromotions.size(); i++) {
            if (completedPromotions.get(i).getKey().equals(completedPromotion.getKey())) {
                completedPromotions.set(i, completedPromotion);
                return;
            }
        }
    }

    public void removeCompletedPromotion(final CompletedPromotion completedPromotion) {
        // Removes only the first entry with an equal key and returns at once, so the loop never
        // moves on after its index has shifted. With no match, nothing happens.
        for (int i = 0; i < completedPromotions.size(); i++) {
            if (completedPromotions.get(i).getKey().equals(completedPromotion.getKey())) {
                completedPromotions.remove(i);
                return;
            }
        }
    }

    public List<CompletedPromotion> getCompletedPromotions() {
        return completedPromotions;
    }

    public boolean isWalletReward() {
        return walletReward;
    }

    public void setWalletReward(boolean walletReward) {
        this.walletReward = walletReward;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 89324;
}
