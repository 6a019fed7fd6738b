package y.io.gml;

/**
 * The short type names GML uses for the classes of user data.
 */
public class TypeNames {
  private TypeNames() {
  }

  /**
   * Short names of java.lang types ("String", "Integer", ...) get their package; any other name is
   * taken as a class name.
   */
  public static String decode(String data) {
    // A name without a dot gets the java.lang prefix. For example, Integer becomes
    // java.lang.Integer.
    return data.indexOf('.') < 0 ? "java.lang." + data : data;
  }
}
