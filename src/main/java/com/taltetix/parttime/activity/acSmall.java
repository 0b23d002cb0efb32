package com.taltetix.parttime.activity;

import android.app.Activity;

public class acSmall extends Activity {}
