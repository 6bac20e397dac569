/*
 * Holds one mutable isChecked flag, which starts out false.
 */
package com.mq.kiddo.partner.ui.login.config

class OnekeyLoginEntity(){

     var isChecked = false
}
