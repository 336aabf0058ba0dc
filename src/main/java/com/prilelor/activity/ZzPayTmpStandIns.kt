package com.prilelor.ui.activity

// TEMPORARY (pay helper's compile check only; never in the pom's build, deleted before the report).
class Main2Activity : android.app.Activity()
class LoginActivity : android.app.Activity()
class AgreementActivity : android.app.Activity()
fun getDeviceTypeDescription(type: Int): String = type.toString()
class UserDetailsActivity : android.app.Activity() { @JvmField var presenter = P(); class P { fun uploadAvatar(a: Any?, s: String?) {} } }
