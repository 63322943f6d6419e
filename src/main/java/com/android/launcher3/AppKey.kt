package com.android.launcher3

import android.content.ComponentName
import android.os.UserHandle

/**
 * Icon cache key: one activity of one user
 */
data class AppKey(val componentName: ComponentName, val user: UserHandle)
