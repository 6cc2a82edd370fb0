package topics

data class TopicsResponse(val topics: List<TopicItem>)
