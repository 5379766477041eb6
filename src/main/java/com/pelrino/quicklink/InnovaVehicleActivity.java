package com.pelrino.quicklink;

import com.telnero.DashCommand.PPE_Activity;

public class InnovaVehicleActivity extends PPE_Activity
{
}
