// Stands in for the host's publish states.
package com.yy.mobile.pluginstartlive.component

enum class PublishState { Idle, Pending, Publishing }
