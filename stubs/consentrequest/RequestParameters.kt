// Stand-in for the consent platform's request parameters (an ad service, not rebuilt here).
package consentrequest

class RequestParameters(builder: Builder) {
    class Builder {
        var tagForUnderAgeOfConsent = false
    }
}
