package app.graph;

/**
 * Takes one header per call, as a name and value pair.
 */
interface HeaderSetter {
   void setHeader(String name, String value);
}
