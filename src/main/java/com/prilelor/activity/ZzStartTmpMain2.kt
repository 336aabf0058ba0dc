// TEMPORARY (helper "start"): stands for Main2Activity in the start helper's own builds only; deleted at the end.
package com.prilelor.ui.activity

class Main2Activity : androidx.appcompat.app.AppCompatActivity()
