package topics

data class TopicsRequest(val adsSdkName: String = "")
