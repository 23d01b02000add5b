/*
 * Callback receiving the RewardViewModel of a clicked completed promotion.
 */
package com.belretra.interfaces;

import com.belretra.models.RewardViewModel;

public interface OnRewardClickListener {

    void onCompletedPromotionClickListener(RewardViewModel rewardViewModel);

}
