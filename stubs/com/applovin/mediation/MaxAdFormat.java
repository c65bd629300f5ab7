// Stand-in for AppLovin MAX: the format of an ad (rewarded or interstitial).
package com.applovin.mediation;

public class MaxAdFormat
{
	public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
	public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTERSTITIAL");

	private final String label;

	private MaxAdFormat(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}
}
