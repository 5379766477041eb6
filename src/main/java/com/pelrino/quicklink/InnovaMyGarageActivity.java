package com.pelrino.quicklink;

import com.telnero.DashCommand.PPE_Activity;

public class InnovaMyGarageActivity extends PPE_Activity
{
}
