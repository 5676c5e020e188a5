/*
 * Dispatches broadcasts to the activity by action, wrapping the intent in the matching data type;
 * actions other than the three handled are ignored.
 */
package com.galbetro.navigator

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UWISDataReceiver(private val activity: VariantActivity) : BroadcastReceiver() {
    companion object {
        const val TAG = "VMERNAV/UWIS"
    }

    override fun onReceive(ctx: Context?, intent: Intent?) {
        // A null intent or context drops the broadcast; the context is needed to resolve the
        // action strings.
        intent ?: return
        ctx ?: return
        val action = intent.action
        when (action) {
            ctx.getString(R.string.action_diving_data) -> activity.onDivingDataReceived(UWISDivingData(intent))
            ctx.getString(R.string.action_alarm) -> activity.onAlarmReceived(UWISAlarm(intent))
            "com.galbetro.uwis.LIST_READY" -> activity.listReadyReceived(UWISAlarmDescriptionList(intent))
        }
    }
}
