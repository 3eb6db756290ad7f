/*
 * Lists permission scopes, each tied to a numeric string code built by concatenation, such as "0"
 * for POWER_INNER.
 */
package kd.bos.print.business.metedata.bean;

/**
 * 权限使用范围
 */
public enum ResPowerScope {

    POWER_INNER(0 + ""),
    POWER_PUBLIC(1 + ""),
    POWER_USER(2 + ""),
    POWER_ORG(3 + ""),
	POWER_TENANT(4 + "");

    private String code;

    ResPowerScope(String code){
        this.code = code;
    }

    public String getCode(){
        return code;
    }

    /**
     * Scans values() in order and returns null when no code matches, which includes a null code.
     */
    public static ResPowerScope getValue(String code){
        for(ResPowerScope powerScope : values()){
            if(powerScope.code.equals(code)){
                return powerScope;
            }
        }
        return null;
    }
}
