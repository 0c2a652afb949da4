package expander.ds;

/**
 * The program's loaded data and results.
 */
public class MainData {
}
