package pl.renbelio.opactwokrzeszow;

/**
 * This is generated code. Do not modify!
 */
public class DataBindingInfo {
}
