package com.pelrino.quicklink;

import com.telnero.DashCommand.PPE_Activity;

public class EnterVinActivity extends PPE_Activity
{
}
