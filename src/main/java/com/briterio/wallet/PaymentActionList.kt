package com.briterio.wallet

import com.briterio.edition.model.database.entity.ItemLink

/**
 * A button of the wallet's detail (the API's "actions"), such as a top-up page.
 */
class PaymentAction(val title: String?, val link: ItemLink?)

/**
 * The wallet's payment actions, stored as one column.
 */
class PaymentActionList : ArrayList<PaymentAction>()
