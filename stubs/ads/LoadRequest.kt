// Stand-ins for the ads SDK's ad request and load error (an ad service, not rebuilt here).
package ads

class LoadRequest(builder: Builder) {
    class Builder
}

data class LoadError(val code: Int, val message: String)
