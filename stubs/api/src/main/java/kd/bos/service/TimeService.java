/* Stand-in (host platform): the time service a filter builder takes to resolve date values (the later filter stand-in adds what it reads). */
package kd.bos.service;

public class TimeService {
}
