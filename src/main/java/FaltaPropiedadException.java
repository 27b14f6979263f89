/**
 * Excepción lanzada cuando falta un parámetro en el objeto de configuración
 */
class FaltaPropiedadException extends Exception {
    /**
     * Kept so a handler can find out which configuration parameter was missing.
     */
    private String nombreParametro;

    /**
     * The message embeds the parameter name in quotes, for example 'puerto'.
     */
    public FaltaPropiedadException(String nombreParametro) {
        super("Falta parametro de configuraci\u00f3n: '" + nombreParametro + "'");
        this.nombreParametro = nombreParametro;
    }

    public String getNombreParametro() {
        return nombreParametro;
    }
}
