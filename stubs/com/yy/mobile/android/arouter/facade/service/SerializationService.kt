// Stands in for the host router's serialization service; no such provider is registered here.
package com.yy.mobile.android.arouter.facade.service

interface SerializationService
