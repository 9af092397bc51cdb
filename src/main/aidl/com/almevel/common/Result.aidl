package com.almevel.common;

parcelable Result;
