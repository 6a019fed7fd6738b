// Stand-in for the AI gateway client's completion context from other files.
package ai.grazie.model.jet

class Context(val items: Array<ContextItem>)
