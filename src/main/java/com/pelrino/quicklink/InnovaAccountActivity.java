package com.pelrino.quicklink;

import com.telnero.DashCommand.PPE_Activity;

public class InnovaAccountActivity extends PPE_Activity
{
}
