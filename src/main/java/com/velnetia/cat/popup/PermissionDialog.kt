/*
 * A PermissionX rationale dialog that shows the caller's message and one row per permission group
 * still to be requested. permissionMap turns each permission into its group. Permissions missing
 * from the map get no row. Two permissions in the same group produce one row. The positive and
 * negative button views and the permission list are given back to PermissionX through the
 * overrides.
 */
package com.velnetia.cat.popup

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.permissionx.guolindev.dialog.RationaleDialog
import com.velnetia.cat.R

/**
 * PermissionX's explain / forward-to-settings dialog: the message, then the group of each
 * permission still to ask for.
 */
class PermissionDialog(context: Context, val message: String, val permissions: List<String>) :
    RationaleDialog(context, R.style.CustomDialog) {

    companion object {
        /**
         * Renames the property's JVM getter to permissionMap(). Without it, the getter would have
         * the same JVM signature as getPermissionMap() below, and the two would clash.
         */
        @get:JvmName("permissionMap")
        val permissionMap = mapOf(
            Manifest.permission.CAMERA to Manifest.permission_group.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION to Manifest.permission_group.LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION to Manifest.permission_group.LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE to Manifest.permission_group.STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE to Manifest.permission_group.STORAGE,
            Manifest.permission.READ_PHONE_STATE to Manifest.permission_group.PHONE
        )

        fun getPermissionMap() = permissionMap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        findViewById<TextView>(R.id.txt_message).text = message
        val list = findViewById<LinearLayout>(R.id.ll_permissions)
        // The groups are deduplicated: fine plus coarse location gives one LOCATION row, and
        // unmapped permissions are dropped.
        for (group in permissions.mapNotNull { permissionMap[it] }.distinct()) {
            val row = LayoutInflater.from(context).inflate(R.layout.item_permissions, list, false) as TextView
            // The row text is the system's localized label for the group, loaded through the
            // package manager.
            row.text = context.packageManager.getPermissionGroupInfo(group, 0).loadLabel(context.packageManager)
            list.addView(row)
        }
    }

    override fun getPositiveButton(): View = findViewById(R.id.btn_positive)

    override fun getNegativeButton(): View = findViewById(R.id.btn_negative)

    /**
     * This is the whole list passed in, including permissions that have no row above.
     */
    override fun getPermissionsToRequest(): List<String> = permissions
}
