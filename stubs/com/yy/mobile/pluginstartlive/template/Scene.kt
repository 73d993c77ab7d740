// Stands in for the host's live scenes.
package com.yy.mobile.pluginstartlive.template

enum class Scene { LiveEnd }
