// Stand-in for Material Components' MaterialAlertDialogBuilder, on the framework's AlertDialog.Builder.
package com.google.android.material.dialog

import android.app.AlertDialog
import android.content.Context

class MaterialAlertDialogBuilder(context: Context) : AlertDialog.Builder(context)
