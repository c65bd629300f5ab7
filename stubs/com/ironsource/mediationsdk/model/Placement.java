// Stand-in for the ironSource SDK: the placement a rewarded video was shown for.
package com.ironsource.mediationsdk.model;

public class Placement
{
}
