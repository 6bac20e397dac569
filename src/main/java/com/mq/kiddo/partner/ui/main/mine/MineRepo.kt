/*
 * Declares MineRepo, an empty class with no members or behavior.
 */
package com.mq.kiddo.partner.ui.main.mine

class MineRepo {

}
