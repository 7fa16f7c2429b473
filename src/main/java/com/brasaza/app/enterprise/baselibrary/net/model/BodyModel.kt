/*
 * Holds only code and msg, used to inspect and rebuild error bodies.
 */
package com.brasaza.app.enterprise.baselibrary.net.model

data class BodyModel(
    var code: Int? =null,
    var msg: String? =null
    )
