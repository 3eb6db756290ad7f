/* Stand-in (host platform): the user service a filter builder takes to resolve the current user (the later filter stand-in adds what it reads). */
package kd.bos.servicehelper.user;

public class UserService {
}
