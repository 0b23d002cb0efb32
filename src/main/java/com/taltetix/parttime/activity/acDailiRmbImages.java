package com.taltetix.parttime.activity;

import android.app.Activity;

public class acDailiRmbImages extends Activity {}
