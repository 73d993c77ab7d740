// Stands in for the host's queued UI message.
package com.yymobile.core.channel.userinterfaceQueue

class QueueMessage(var delay: Int, val `object`: Any?, val grade: Int)
