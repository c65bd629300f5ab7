// Stand-in for AppLovin MAX: the reward the user earned by watching a rewarded ad.
package com.applovin.mediation;

public class MaxReward
{
}
