// Stand-in for the platform's Log: writes to the console, each {} filled with the next argument.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        StringBuilder sb = new StringBuilder(name).append(" - ");
        int from = 0;
        int i = 0;
        int at;
        while (i < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[i++]);
            from = at + 2;
        }
        System.out.println(sb.append(format.substring(from)));
    }
}
