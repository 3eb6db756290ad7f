/*
 * Stand-in (print engine): the host services a print execution uses, as the host registered them for
 * it (ExecuteContext.getServiceProxy()).
 */
package kd.bos.print.core.service;

public class ServiceProxy {

    private ISensitiveService sensitiveService;
    private IUserService userService;

    public ISensitiveService getSensitiveService() {
        return sensitiveService;
    }

    public void setSensitiveService(ISensitiveService sensitiveService) {
        this.sensitiveService = sensitiveService;
    }

    public IUserService getUserService() {
        return userService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }
}
