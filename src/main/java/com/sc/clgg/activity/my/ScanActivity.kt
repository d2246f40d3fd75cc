package com.sc.clgg.activity.my

import com.journeyapps.barcodescanner.CaptureActivity

/** The QR-code scanner the user tab starts through IntentIntegrator; the result goes back to the caller. */
class ScanActivity : CaptureActivity()
