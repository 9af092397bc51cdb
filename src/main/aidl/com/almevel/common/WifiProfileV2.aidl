package com.almevel.common;

parcelable WifiProfileV2;
