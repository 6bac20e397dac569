/*
 * Supplies a new ManageRepo each time it is invoked.
 */
package com.mq.kiddo.partner.ui.main.manage

internal object ManageRepoProvider : () -> ManageRepo {
    override fun invoke(): ManageRepo {
        return ManageRepo()
    }
}
