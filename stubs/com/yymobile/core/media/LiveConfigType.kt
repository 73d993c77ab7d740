// Stands in for the host's live layouts.
package com.yymobile.core.media

enum class LiveConfigType { Normal, CrossLianMai }
