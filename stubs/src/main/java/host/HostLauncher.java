// The stand-in host's launcher: loads the mod named on the command line and reads one player
// action a line from standard input, ticking the client after each.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class HostLauncher {
    public static void main(String[] args) throws Exception {
        Host host = new Host(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split(" ");
            if (w[0].equals("quit")) break;
            if (!w[0].equals("login") && host.clientPlayer() == null) {
                System.out.println("  log in first: login NAME [op]");
                continue;
            }
            switch (w[0]) {
                case "login" -> host.login(w[1], w.length > 2 && w[2].equals("op"));
                case "give" -> {
                    Identifier id = Identifier.tryParse(w[1]);
                    if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                        System.out.println("  unknown item " + w[1]);
                        continue;
                    }
                    Item item = BuiltInRegistries.ITEM.getValue(id);
                    host.clientPlayer().getInventory().add(new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
                }
                case "click", "dclick" -> host.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w[0].equals("dclick"));
                case "scroll" -> host.scroll(Double.parseDouble(w[1]));
                case "type" -> host.type(line.substring(Math.min(line.length(), 5)));
                case "screen" -> System.out.print(host.describe());
                case "shot" -> host.shot(new File(w[1]));
                case "inv" -> System.out.print(host.inventory());
                default -> {
                    if (line.startsWith("/")) host.command(line.substring(1));
                    else System.out.println("  verbs: login NAME [op], give ITEM [COUNT], /COMMAND, click X Y, dclick X Y, scroll N, type TEXT, screen, shot FILE.png, inv, quit");
                }
            }
            host.tick();
            for (String m : host.newMessages()) System.out.println("  " + m);
        }
    }
}
