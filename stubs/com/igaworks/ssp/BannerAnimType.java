// Stand-in for the IGAWorks AdPopcorn SSP SDK: only the members AdPopcornBannerAd calls.
package com.igaworks.ssp;

public enum BannerAnimType { NONE }
